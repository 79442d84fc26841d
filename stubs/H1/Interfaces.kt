// Stand-ins for two unidentified listener interfaces that app.usage2.AppUsageDetailCallbacks implements; their members were stripped and none is called, so they have none.
package H1

interface a_2

interface b_2

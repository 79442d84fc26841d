// Stand-in for the options of the Play services client in service.ServiceClient (no options are set).
package client

class ClientOptions

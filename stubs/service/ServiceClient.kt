// Stand-in for the Play services API client that helpers.CydevexHelpers.createClient builds (the
// client class was not identified among the served libraries): it keeps its context and options.
package service

import android.content.Context
import client.ClientOptions

class ServiceClient(val context: Context, val options: ClientOptions)

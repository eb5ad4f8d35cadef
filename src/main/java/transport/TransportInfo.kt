package transport

import priorities.PriorityLevel

/** What a transport send needs: the backend's name, optional extras and a priority. */
class TransportInfo(val backendName: String, val extras: ByteArray?, val priority: PriorityLevel)

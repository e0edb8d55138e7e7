/*
 * Holds a single Request, exposed publicly, in a type that implements ApiClientProvider.
 */
package results

import requests.Request

class RequestHolderAlt(
    val request: Request
) : ApiClientProvider

/*
 * Holds a single Request in a type that implements ApiClientProvider.
 */
package results

import requests.Request

class RequestHolder(
    val request: Request
) : ApiClientProvider

/*
 * Lets a JSONObject be built with put calls inside a receiver lambda.
 */
package json

import org.json.JSONObject

class JsonBuilder : JSONObject {

    constructor() : super()
    constructor(init: JsonBuilder.() -> Unit) : this() {
        init()
    }
}

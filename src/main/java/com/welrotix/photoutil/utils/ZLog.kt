/*
 * Declares ZLog, whose constructor takes one string but keeps no field and runs no code.
 */
package com.welrotix.photoutil.utils

class ZLog(string : String)

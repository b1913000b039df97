/*
 * Declares an empty class whose companion object holds no members.
 */
package com.selrovik.recorder.samplecollector.util

class ALSnackBar {

    companion object

}

/*
 * Holds a slideshow position as LiveData, set to 0 when the view model is created; nothing here
 * changes it afterward.
 */
package com.selrovik.anylinerecorder.ui.slideshow

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class SlideshowViewModel : ViewModel() {
    private val _currentPosition = MutableLiveData<Int?>()
    private var newPosition: Int? = 0

    val currentPosition: LiveData<Int?> get() = _currentPosition

    init {
        _currentPosition.value = newPosition
    }
}

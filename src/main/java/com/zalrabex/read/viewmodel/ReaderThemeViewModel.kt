/*
 * Holds a ReadTheme in a private MutableLiveData inside an Application-scoped ViewModel.
 */
package com.zalrabex.read.viewmodel

import android.app.Application
import android.arch.lifecycle.AndroidViewModel
import android.arch.lifecycle.MutableLiveData

import com.zalrabex.reader.data.bean.ReadTheme

class ReaderThemeViewModel(application: Application) : AndroidViewModel(application){
    private val theme = MutableLiveData<ReadTheme>()
}

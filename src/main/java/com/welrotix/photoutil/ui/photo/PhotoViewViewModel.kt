/*
 * An empty view model that adds no state or behaviour to BaseViewModel.
 */
package com.welrotix.photoutil.ui.photo

import com.zh.mvvmcore.base.BaseViewModel

class PhotoViewViewModel: BaseViewModel() {
}

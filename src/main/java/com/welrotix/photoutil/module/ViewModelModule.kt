/*
 * Registers each screen's ViewModel with Koin, each built by its no-argument constructor.
 * App.onCreate loads the module. Registering with viewModel rather than factory ties each instance
 * to its owner's ViewModelStore. That way an instance survives configuration changes instead of
 * being rebuilt on every lookup.
 */
package com.welrotix.photoutil.module

import com.welrotix.photoutil.ui.gold.GetGoldViewModel
import com.welrotix.photoutil.ui.home.HomeViewModel
import com.welrotix.photoutil.ui.home.HotDetailViewModel
import com.welrotix.photoutil.ui.photo.BeforePhotoViewModel
import com.welrotix.photoutil.ui.photo.PhotoViewViewModel
import com.welrotix.photoutil.ui.photo.RepairViewModel
import com.welrotix.photoutil.ui.topup.TopUpViewModel
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

/**
 *用于提供ViewModel的Module
 */
val viewModelModule = module {
    //注意使用viewModel而不是factory
    viewModel() { HomeViewModel() }
    viewModel() { GetGoldViewModel()}
    viewModel() { BeforePhotoViewModel() }
    viewModel() { PhotoViewViewModel() }
    viewModel() { RepairViewModel() }
    viewModel() { HotDetailViewModel() }
    viewModel() { TopUpViewModel() }

}

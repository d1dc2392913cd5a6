package com.qingmei2.rximagepicker.ui;

/**
 * Stand-in for RxImagePicker 2.x's ICustomPickerConfiguration (RxImagePicker is not served here):
 * the configuration an app hands to its own picker screen. A Serializable one reaches the screen
 * as the intent extra named after this interface.
 */
public interface ICustomPickerConfiguration {
}

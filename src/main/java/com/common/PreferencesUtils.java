package com.common;

/**
 * The app's name for the recording library's preferences: the same file and the same calls.
 */
public class PreferencesUtils extends com.ds.luyoutools.utils.PreferencesUtils {
}

package com.dorvarex.android.sdk.util;

/**
 * The AbstractClassTypeAdapter for card readers: a reader is written with its model class (e.g.
 * a BBPOS model) and read back as that class.
 */
public class CardReaderClassTypeAdapter extends AbstractClassTypeAdapter {
}

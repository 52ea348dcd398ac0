package com.milador.util;

import android.support.v4.content.FileProvider;

/*
*
*  Empty FileProvider subclass so the app can declare its own file provider.
* */
public class GenericFileProvider extends FileProvider {

}

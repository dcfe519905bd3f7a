/*
 * Empty subclass of the support-library FileProvider; every behavior is inherited unchanged.
 */
package com.peltetra.msdk.api.downloader;

import android.support.v4.content.FileProvider;

public class RyDownloadFileProvider extends FileProvider {}

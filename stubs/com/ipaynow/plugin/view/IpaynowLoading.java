// Stands in for the ipaynow plugin's loading view (only passed around by the SDK).
package com.ipaynow.plugin.view;

public class IpaynowLoading {
}

/* Stand-in for the channel SDK (sign-in and billing are not rebuilt here): the type its callback names. */
package com.xinxin.gamesdk.net.model;

public class ExtensionBean {
}

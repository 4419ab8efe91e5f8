/*
 * Stand-in for the host browser's common library: the mark of an object that works with a
 * plug-in session (the module's WonderPlayerSoSession).
 */
package com.tencent.common.plugin;

public interface IQBZipPluginSession {
}

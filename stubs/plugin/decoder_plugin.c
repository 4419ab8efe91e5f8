/*
 * Stand-in for the decoder plug-in's native libraries (the wonder player's ffmpeg and
 * wonderplayer_common, the QVOD player's qvodplayerutil, ffmpeg-7 and player-7), which the browser
 * downloads from its plug-in server. A decoder is a renderer and is not rebuilt: this library only
 * lets WonderPlayerSoSession's System.load succeed. The build compiles it with gcc for this machine
 * and copies it under each name that genSoList asks for; the Robolectric shadows in
 * stubs/com/tencent/mtt/video/shadows answer the JNI methods.
 */

/* JNI_VERSION_1_6: the JNI version this library asks for. */
int JNI_OnLoad(void *vm, void *reserved)
{
	(void) vm;
	(void) reserved;
	return 0x00010006;
}

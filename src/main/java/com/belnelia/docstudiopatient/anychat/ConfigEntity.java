package com.belnelia.docstudiopatient.anychat;

/**
 * 视频通话参数配置，由 {@link ConfigService} 读写。默认值即为未保存过配置时使用的值。
 */
public class ConfigEntity {
	public static final int VIDEO_MODE_SERVERCONFIG = 0; // 使用服务器视频参数
	public static final int VIDEO_MODE_CUSTOMCONFIG = 1; // 自定义视频参数

	public int configMode = VIDEO_MODE_SERVERCONFIG;
	public int resolution_width = 320;
	public int resolution_height = 240;
	public int videoBitrate = 150 * 1000; // 码率，0 表示质量优先
	public int videoFps = 10; // 帧率
	public int videoQuality = 3; // 码率为0时的编码质量
	public int videoPreset = 3; // 编码预设参数
	public int videoOverlay = 1; // 硬件覆盖显示
	public int videorotatemode = 0; // 视频旋转模式
	public int fixcolordeviation = 0; // 修正色偏
	public int videoShowGPURender = 0; // GPU渲染
	public int enableP2P = 1;
	public int useHWCodec = 0; // 硬件编解码
	public int enableAEC = 1; // 回音消除
}

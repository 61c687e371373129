package fensaro.tianshan.xg.Report;

import fensaro.tianshan.xg.ActivityEx;

/**
 * 补点上传(标题见 AndroidManifest.xml)
 */
public class AddWatchTracksPoint extends ActivityEx {
}

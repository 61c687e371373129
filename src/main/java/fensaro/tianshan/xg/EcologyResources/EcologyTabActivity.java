package fensaro.tianshan.xg.EcologyResources;

import fensaro.tianshan.xg.ActivityEx;

/**
 * 生态资源(标题见 AndroidManifest.xml)
 */
public class EcologyTabActivity extends ActivityEx {
}

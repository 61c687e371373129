package fensaro.tianshan.xg.PatrolEvent;

import fensaro.tianshan.xg.ActivityEx;

/**
 * 巡检事件(标题见 AndroidManifest.xml)
 */
public class PatrolEventTabActivity extends ActivityEx {
}

package fensaro.tianshan.xg.PatrolDataManage;

import fensaro.tianshan.xg.ActivityEx;

/**
 * 数据管理(标题见 AndroidManifest.xml)
 */
public class PatrolDataManageActivity extends ActivityEx {
}

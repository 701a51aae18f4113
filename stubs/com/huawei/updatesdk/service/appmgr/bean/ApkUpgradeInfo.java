// Stand-in for the Huawei update SDK (not served): update info bean (never produced without HMS Core).
package com.huawei.updatesdk.service.appmgr.bean;

import java.io.Serializable;

public class ApkUpgradeInfo implements Serializable {
}

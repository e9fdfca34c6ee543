// Stand-in for the Huawei Scan Kit's harmony code version layout (vendor SDK): sampled as
// VersionOne does.
package com.huawei.hms.scankit.aiscan.harmonycode.version;

public class VersionFour extends VersionOne {
}

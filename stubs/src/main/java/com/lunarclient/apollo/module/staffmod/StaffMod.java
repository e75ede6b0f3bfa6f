// Stand-in for the Apollo API.
package com.lunarclient.apollo.module.staffmod;

public enum StaffMod {
    XRAY
}

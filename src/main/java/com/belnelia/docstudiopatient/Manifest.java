/*
 * Holds the name string of a custom push-message permission as a nested constant.
 */
package com.belnelia.docstudiopatient;

public final class Manifest 
{
    public static final class permission 
    {
        // 自定义的推送权限
        public static final String C2D_MESSAGE = "com.easemob.chatuidemo.permission.C2D_MESSAGE";
    }
}

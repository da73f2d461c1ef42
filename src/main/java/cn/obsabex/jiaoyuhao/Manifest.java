/*
 * Holds the custom permission name string for the push service in this package.
 */
package cn.obsabex.jiaoyuhao;

public final class Manifest { 
    public static final class permission { 
        public static final String jiaoyuhao="getui.permission.GetuiService.cn.obsabex.jiaoyuhao";
    } 
}

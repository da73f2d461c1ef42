package cn.obsabex.jiaoyuhao;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}

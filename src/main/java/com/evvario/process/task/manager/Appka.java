/*
 * Holds the data for one row of the process and app lists: package name, label, icon, memory,
 * flags, scheduling values, process id, ad details and start time. Only the selection flag can
 * change after construction; all other fields are read through getters.
 */
package com.evvario.process.task.manager;

import android.graphics.drawable.Drawable;

import com.startapp.android.publish.nativead.NativeAdDetails;

public class Appka {
    private String pcgName;
    private String appName;
    private Drawable icon;
    private double memory;
    private boolean system;
    private int importance;
    private int priority;
    private int pid;
    /**
     * Starts false and is switched by setSelected; CommandExecutor.preExecute collects only the
     * apps whose flag is true.
     */
    private boolean selected = false;
    private NativeAdDetails ad;
    private boolean boosted;
    private Long startTime;

    /**
     * The boxed Double, Boolean and Integer arguments are unboxed into primitive fields, so
     * passing null for any of them throws NullPointerException; startTime stays a boxed Long and
     * may be null.
     */
    public Appka(String pcgName, String appName, Double memory, Drawable icon, Boolean system,
          Integer importance, Integer priority, Integer pid, Boolean boosted, NativeAdDetails ad, Long startTime) {
        this.pcgName = pcgName;
        this.appName = appName;
        this.memory = memory;
        this.icon = icon;
        this.system = system;
        this.importance = importance;
        this.priority = priority;
        this.pid = pid;
        this.boosted = boosted;
        this.ad = ad;
        this.startTime = startTime;
    }

    public String getPcgName() { return pcgName; }

    public String getAppName() { return appName; }

    public Drawable getIcon() { return icon; }

    public double getMemory() { return memory; }

    public boolean getSystem() { return system; }

    public Integer getImportance() { return importance; }

    public Integer getPriority() { return priority; }

    public Integer getPid() { return pid; }

    public Boolean getSelected() { return selected; }

    public void setSelected(Boolean b) { selected = b; }

    public Boolean getBoosted() { return boosted; }

    public NativeAdDetails getAd() { return ad; }

    public Long getStartTime() { return startTime; }
}

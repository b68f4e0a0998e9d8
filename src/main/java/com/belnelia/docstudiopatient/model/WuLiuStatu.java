/*
 * Holds one step of a shipment track as two strings, a step description and its time, both stored
 * as given. Http_WuLiu_Event fills one per entry of the tracking list in the reply.
 */
package com.belnelia.docstudiopatient.model;

import java.io.Serializable;

/**
 * 物流的状态
 *
 */
public class WuLiuStatu implements Serializable {
    /**
     * 状态的名字，例如医院，已下单。没有签收，是物流的经过
     */
    private String stepName;

    /**
     * 每个物流状态的来往时间
     */
    private String stepTime;

    /**
     * Leaves both fields null. Http_WuLiu_Event builds steps with this constructor and then fills
     * them through the setters.
     */
    public WuLiuStatu() {
    }

    public WuLiuStatu(String stepName, String stepTime) {
        this.stepName = stepName;
        this.stepTime = stepTime;
    }

    public String getStepName() {
        return stepName;
    }

    public void setStepName(String stepName) {
        this.stepName = stepName;
    }

    public String getStepTime() {
        return stepTime;
    }

    public void setStepTime(String stepTime) {
        this.stepTime = stepTime;
    }
}

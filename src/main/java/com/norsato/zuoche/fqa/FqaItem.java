/*
 * One question-and-answer entry with a key, a topic and a solution, which FqaItemMapper fills from
 * stored columns.
 */
package com.norsato.zuoche.fqa;

import app.value.IdentifiedName;

import java.io.Serializable;

public class FqaItem implements Serializable {

    public static IdentifiedName TYPE_TOPIC = new IdentifiedName("", 1);
    public static IdentifiedName TYPE_SOLUTION = new IdentifiedName("", 2);
    private String topic; // 主题
    private String solution; // 解决方案
    public String key; // 标识

    static {
        IdentifiedName[] types = { TYPE_TOPIC, TYPE_SOLUTION };
    }

    /**
     * The context argument is not stored; topic and solution stay null until their setters run.
     */
    public FqaItem(String key, FqaContext context) {
        this.key = key;
    }

    public String getSolution() {
        return solution;
    }

    public String getTopic() {
        return topic;
    }

    public void setSolution(String solution) {
        this.solution = solution;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

}

/*
 * Holds one statistic as a label string and a value string.
 */
package com.wellaren.model;

public class ForumStatisticItem {
    public String label;
    public String value;
}

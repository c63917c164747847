/*
 * Stand-in for the uni-app host's description of a component node.
 */
package io.dcloud.feature.uniapp.ui.action;

public class AbsComponentData {
}

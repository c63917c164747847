/*
 * Stand-in for the uni-app host's parent container of a component.
 */
package io.dcloud.feature.uniapp.ui.component;

public class AbsVContainer {
}

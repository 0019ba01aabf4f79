package com.torlerio.adskip

import android.view.accessibility.AccessibilityNodeInfo
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowAccessibilityNodeInfo

// Android searches a window's nodes itself; Robolectric does not, so this walks the node tree instead.
@Implements(AccessibilityNodeInfo::class)
class NodeSearchShadow : ShadowAccessibilityNodeInfo() {
    @RealObject
    private lateinit var node: AccessibilityNodeInfo

    @Implementation
    fun findAccessibilityNodeInfosByText(text: String) = find(node) { it.text?.contains(text) == true }

    @Implementation
    fun findAccessibilityNodeInfosByViewId(id: String) = find(node) { it.viewIdResourceName == id }

    private fun find(node: AccessibilityNodeInfo, match: (AccessibilityNodeInfo) -> Boolean): List<AccessibilityNodeInfo> =
        listOfNotNull(node.takeIf(match)) + (0 until node.childCount).flatMap { find(node.getChild(it), match) }
}

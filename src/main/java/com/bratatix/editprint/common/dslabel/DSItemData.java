/*
 * Base type for item payloads; each item's duplicate copies non-null payloads through duplicate.
 */
package com.bratatix.editprint.common.dslabel;

public abstract class DSItemData {
    public abstract DSItemData duplicate();
}

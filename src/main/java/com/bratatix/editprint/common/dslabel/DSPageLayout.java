/*
 * Empty class: it declares no fields or methods.
 */
package com.bratatix.editprint.common.dslabel;

public class DSPageLayout {
}

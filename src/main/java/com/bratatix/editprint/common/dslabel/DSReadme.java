/*
 * Empty class with no fields or methods; nothing runs here.
 */
package com.bratatix.editprint.common.dslabel;

public class DSReadme {

}

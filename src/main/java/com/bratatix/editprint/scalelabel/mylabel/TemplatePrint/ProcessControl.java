/*
 * Holds one public flag, exitLoop, which starts as false.
 */
package com.bratatix.editprint.scalelabel.mylabel.TemplatePrint;

public class ProcessControl
{
    public boolean  exitLoop = false;
}

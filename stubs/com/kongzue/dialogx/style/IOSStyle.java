/*
 * Stand-in for DialogX's iOS style, which no registry here serves. It keeps DialogX's own
 * Material look, so dialogs still show.
 */
package com.kongzue.dialogx.style;

public class IOSStyle extends MaterialStyle {
}

/* Stand-in for the Jieli Bluetooth SDK (vendor library, served by no registry): the path of a folder to read, as sent to the device. */
package com.jieli.filebrowse.bean;

public class PathData {
}

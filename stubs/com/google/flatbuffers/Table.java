// Stand-in for the FlatBuffers Table base class that the AMap collection tables extend; they
// only keep their DEFAULT_VALUE constants, so nothing of it is called.
package com.google.flatbuffers;

public class Table {
}

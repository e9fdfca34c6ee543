/* Stand-in for the Jieli audio decode library (vendor library, served by no registry): a codec that cannot start. */
package com.jieli.jl_audio_decode.exceptions;

public class OpusException extends Exception {
    public OpusException(String message) { super(message); }
}

/*
 * The possible outcomes of a Verdict, printed by their constant names.
 */
package com.orange.probe.measure;

public enum VerdictValue {
	pass, fail, inconclusif, error
}

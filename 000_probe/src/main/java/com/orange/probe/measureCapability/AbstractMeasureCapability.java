package com.orange.probe.measureCapability;

import com.orange.probe.Capability;

/** Base of the probe's measures. */
public abstract class AbstractMeasureCapability extends Capability {

	public abstract void execute();
}

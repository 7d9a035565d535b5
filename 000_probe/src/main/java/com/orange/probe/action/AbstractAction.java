package com.orange.probe.action;

import com.orange.probe.Capability;

/** Base of the probe's actions. */
public abstract class AbstractAction extends Capability {

	public abstract void execute();
}

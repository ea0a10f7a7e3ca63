/*
 * Final class that adds nothing of its own to GeneratorBase.
 */
package com.gardatro.acapellaeditor;

import core.GeneratorBase;

public final class VideoGenerator extends GeneratorBase {}

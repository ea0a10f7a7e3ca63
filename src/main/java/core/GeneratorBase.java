package core;

import base.HostActivity;

/**
 * The export screen: starts the export service with the editor's draft, shows its progress and the finished video.
 */
public class GeneratorBase extends HostActivity {
}

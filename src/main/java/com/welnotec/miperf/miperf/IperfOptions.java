package com.welnotec.miperf.miperf;

import org.apache.commons.cli.Options;

/**
 * Option table of one iperf version, filled by CommandEditor's static block.
 */
final class IperfOptions extends Options {
    final void a(String opt, String longOpt, boolean hasArg, String description) {
        addOption(opt, longOpt, hasArg, description);
    }
}

package it.obridex.ROJPCSW1.core.updates;

import d.d0;

import g.b_2;
import app.annotations.e_2;
import app.annotations.u;

/**
 * Both methods take the target address as a string argument rather than a fixed path.
 */
public interface UpdateServerService {
    @e_2
    b_2<d0> downloadFile(@u String fileUrl);

    @e_2
    b_2<d0> getVersion(@u String versionUrl);
}

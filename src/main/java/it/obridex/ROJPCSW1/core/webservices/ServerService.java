package it.obridex.ROJPCSW1.core.webservices;

import d.b0;
import d.d0;

import g.b_2;
import app.annotations.a_2;
import app.annotations.e_2;
import app.annotations.l;

public interface ServerService {
    /**
     * The only call that takes a request body; the others read fixed page paths.
     */
    @l("No_content")
    b_2<d0> sendParam(@a_2 b0 body);

    @e_2("param.html")
    b_2<d0> getParams();

    @e_2("swver.html")
    b_2<d0> getSoftwareVersion();

    @e_2("PCSInfo.html")
    b_2<d0> getPcsInformation();
}

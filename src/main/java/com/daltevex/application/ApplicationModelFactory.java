package com.daltevex.application;

/**
 * Each field is one JVM-wide instance whose license model can still be changed through
 * setLicenseModel, so a license attached to a constant is seen by all code that reads that
 * constant.
 */
public class ApplicationModelFactory {

    public static final ApplicationModel CARTORAMA_V0 = new SimpleApplicationModel("Cartorama", "Examplesoft", "0.7.2",
            "com.daltevex.application.cartorama.Cartorama", "2005-2015");

    public static final ApplicationModel ELASTOMATIC_V0 = new SimpleApplicationModel("Elastomatic", "Examplesoft", "0.5.0",
            "com.daltevex.application.elastomatic.Elastomatic", "2000-2015");

    /**
     * Version text containing "rc" becomes a negative patch: "1.0rc1" parses to major 1, minor 0,
     * patch -1, and getVersion renders it back as "1.0rc1", followed by "." and a build number
     * only when the main class's package reports a positive integer Implementation-Version.
     */
    public static final ApplicationModel VISUALPIVOT_V1 = new SimpleApplicationModel("VisualPivot", "Examplesoft", "1.0rc1",
            "com.daltevex.application.visualpivot.VisualPivot", "2015");

    public static final ApplicationModel VISFLUX_V1 = new SimpleApplicationModel("VisFlux", "Examplesoft", "1.0rc1",
            "com.daltevex.application.visflux.VisFlux", "2014-2015");

    public static final ApplicationModel CARTOPLOT_V1 = new SimpleApplicationModel("CartoPlot", "Examplesoft", "1.0rc1",
            "com.daltevex.application.cartoplot.CartoPlot", "2014-2015");

    public static final ApplicationModel TRENDDISPLAY_V3 = new SimpleApplicationModel("TrendDisplay", "Examplesoft", "3.0rc1",
            "com.daltevex.application.trenddisplay.v3.TrendDisplay", "2014-2015");

    /**
     * The patch -8 from "1.0rc8" sorts above a "1.0rc1" (patch -1) because two negative patches
     * are compared by absolute value, yet it still sorts below any "1.0.x" release, whose patch is
     * zero or more.
     */
    public static final ApplicationModel HIGH_D_V1 = new SimpleApplicationModel("High-D", "Examplesoft", "1.0rc8",
            "com.daltevex.application.high_d.High_D", "2013-2015");

    public static final ApplicationModel HIGH_D_API_V1 = new SimpleApplicationModel("High-D API", "Examplesoft", "1.0rc8",
            "com.daltevex.high_d.High_D", "2013-2015");

    public static final ApplicationModel MOLAP_V1 = new SimpleApplicationModel("MOLAP", "Examplesoft", "1.0rc1",
            "com.daltevex.olap.Test", "2014-2015");

    /**
     * Read by the three INFOSCOPE_* models below; "3.5.1" parses to major 3, minor 5, patch 1,
     * with the build taken from the main class's package when that package reports one.
     */
    public static final String INFOSCOPE_VERSION = "3.5.1";

    public static final ApplicationModel INFOSCOPE_V3 = new SimpleApplicationModel("InfoScope", "Examplesoft", INFOSCOPE_VERSION,
            "com.daltevex.application.info.scope.v3.InfoScope", "2002-2015");

    public static final ApplicationModel INFOSCOPE_APPLET_V3 = new SimpleApplicationModel("InfoScope Applet", "Examplesoft", INFOSCOPE_VERSION,
            "com.daltevex.application.info.scope.v3.InfoScopeApplet", "2002-2015");

    public static final ApplicationModel INFOSCOPE_PRO_V3 = new SimpleApplicationModel("InfoScope Professional", "Examplesoft", INFOSCOPE_VERSION,
            "com.daltevex.application.info.scope.v3.InfoScopeProfessional", "2002-2015");

    /**
     * Read by the three V1 TreeMap models; the two-digit patch 22 parses correctly because the
     * parser splits on "." rather than reading digits by position.
     */
    public static final String TREEMAP_V1_VERSION = "1.9.22";

    public static final ApplicationModel TREEMAP_API_V1 = new SimpleApplicationModel("TreeMap API", "Examplesoft", TREEMAP_V1_VERSION,
            "com.daltevex.treemap.MTreeMap", "2005-2015");

    public static final ApplicationModel TREEMAP_V1 = new SimpleApplicationModel("TreeMap", "Examplesoft", TREEMAP_V1_VERSION,
            "com.daltevex.application.treemap.TreeMap", "2005-2015");

    public static final ApplicationModel TREEMAP_APPLET_V1 = new SimpleApplicationModel("TreeMap Applet", "Examplesoft", TREEMAP_V1_VERSION,
            "com.daltevex.application.treemap.TreeMap", "2005-2015");

    public static final ApplicationModel TREEMAP_V2 = new SimpleApplicationModel("TreeMap", "Examplesoft", "2.8.1",
            "com.daltevex.application.treemap.v2.TreeMap", "2005-2015");

    public static final ApplicationModel TREEMAP_APPLET_V2 = new SimpleApplicationModel("TreeMap Applet", "Examplesoft", "2.8.1",
            "com.daltevex.application.treemap.v2.TreeMapApplet", "2005-2015");

    public static final ApplicationModel TREEMAP_API_V2 = new SimpleApplicationModel("TreeMap API", "Examplesoft", "2.8.1",
            "com.daltevex.treemap.TreeMap", "2005-2015");

    public static final ApplicationModel TREEMAP_V3 = new SimpleApplicationModel("TreeMap", "Examplesoft", "3.6.1",
            "com.daltevex.application.treemap.v3.TreeMap", "2005-2015");

    public static final ApplicationModel TREEMAP_APPLET_V3 = new SimpleApplicationModel("TreeMap Applet", "Examplesoft", "3.6.1",
            "com.daltevex.application.treemap.v3.TreeMapApplet", "2005-2015");

    public static final ApplicationModel TREEMAP_API_V3 = new SimpleApplicationModel("TreeMap API", "Examplesoft", "3.6.2",
            "com.daltevex.treemap.TreeMap", "2005-2014");

    /**
     * TREEMAP_SERVER_V3 and TREEMAP_SERVER_V4 name the same main class, so both resolve to the
     * same Class, and because their version text has no fourth part, both take any build number
     * from that class's package.
     */
    public static final ApplicationModel TREEMAP_SERVER_V3 = new SimpleApplicationModel("TreeMap Server", "Examplesoft", "3.6.1",
            "com.daltevex.application.treemap.server.vaadin.TreeMapUI", "2005-2015");

    public static final ApplicationModel TREEMAP_V4 = new SimpleApplicationModel("TreeMap", "Examplesoft", "3.9.9",
            "com.daltevex.application.treemap.v4.TreeMap", "2005-2015");

    public static final ApplicationModel TREEMAP_APPLET_V4 = new SimpleApplicationModel("TreeMap Applet", "Examplesoft", "3.9.9",
            "com.daltevex.application.treemap.v4.TreeMapApplet", "2005-2015");

    public static final ApplicationModel TREEMAP_API_V4 = new SimpleApplicationModel("TreeMap API", "Examplesoft", "3.9.9",
            "com.daltevex.treemap.TreeMap", "2005-2015");

    public static final ApplicationModel TREEMAP_SERVER_V4 = new SimpleApplicationModel("TreeMap Server", "Examplesoft", "3.9.9",
            "com.daltevex.application.treemap.server.vaadin.TreeMapUI", "2005-2015");

    public static final ApplicationModel MASTERPLAN_V1 = new SimpleApplicationModel("Masterplan", "Examplesoft", "1.4.3",
            "com.daltevex.application.masterplan.Masterplan", "2004-2014");

    public static final ApplicationModel MASTERPLAN_V2 = new SimpleApplicationModel("Masterplan", "Examplesoft", "2.0.2",
            "com.daltevex.application.masterplan.v2.Masterplan", "2004-2014");

    public static final ApplicationModel STUDYBROWSER_V1 = new SimpleApplicationModel("StudyBrowser", "Examplesoft", "1.1.4",
            "com.daltevex.application.studybrowser.StudyBrowser", "2006-2014");

    public static final String SURVEYVISUALIZER_VERSION = "2.3.2";

    public static final ApplicationModel SURVEYVISUALIZER_V2 = new SimpleApplicationModel("SurveyVisualizer", "Examplesoft", SURVEYVISUALIZER_VERSION,
            "com.daltevex.application.survey.visualizer.v2.SurveyVisualizer", "2002-2014");

    public static final ApplicationModel SURVEYVISUALIZER_APPLET_V2 = new SimpleApplicationModel("SurveyVisualizer Applet", "Examplesoft",
            SURVEYVISUALIZER_VERSION, "com.daltevex.application.survey.visualizer.v2.SurveyVisualizer",
            "2002-2014");

    /**
     * Also read by SWISSRE_V1, so the two models that follow carry the same version text even
     * though their main classes, and so any package-supplied build numbers, differ.
     */
    public static final String WAREHOUSEVIEWER_VERSION = "1.1.0";

    public static final ApplicationModel SWISSRE_V1 = new SimpleApplicationModel("Northwind Insurance", "Northwind Insurance", WAREHOUSEVIEWER_VERSION,
            "com.daltevex.application.swissre.SwissRe", "2013-2014");

    public static final ApplicationModel WAREHOUSEVIEWER_V1 = new SimpleApplicationModel("Warehouse Viewer", "Northwind Insurance",
            WAREHOUSEVIEWER_VERSION, "com.daltevex.application.swissre.WarehouseViewer", "2013-2014");
}

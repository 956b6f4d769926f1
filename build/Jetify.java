// Build step: rewrites jars and AARs that use the old support library to androidx, as Gradle's Jetifier does
// (EventBus 2.4's error-dialog classes, the Facebook SDK 3 AAR). Run by the pom:
// java -cp <jetifier-processor> build/Jetify.java IN OUT [IN OUT ...]
import com.android.tools.build.jetifier.core.config.ConfigParser;
import com.android.tools.build.jetifier.processor.FileMapping;
import com.android.tools.build.jetifier.processor.Processor;
import com.android.tools.build.jetifier.processor.TimestampsPolicy;
import java.io.File;
import java.util.HashSet;
import java.util.Set;

public class Jetify {
    public static void main(String[] args) {
        Set<FileMapping> files = new HashSet<>();
        for (int i = 0; i + 1 < args.length; i += 2) files.add(new FileMapping(new File(args[i]), new File(args[i + 1])));
        Processor.Companion.createProcessor4(ConfigParser.INSTANCE.loadDefaultConfig(), false, false, false, false, false,
                null, TimestampsPolicy.Companion.getKEEP_PREVIOUS())
                .transform(files, false);
    }
}

package app.bridge;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Scanner;

import text.StringDecoder;

/**
 * Multi-layer root detection that returns a single boolean verdict.
 */
public abstract class RootDetector {

    public static final String[] lookupStrings;

    public static final String[] rootPackages;

    public static final String[] rootPaths;

    public static final String[] suNames;

    static {
        String[] decoded = new String[50];
        String source = "";
        int sourceLength = 748;
        char chunkLength = '\u0004';
        int position = -1;
        int count = 0;
        boolean secondPart = false;
        while (true) {
            int start = position + 1;
            char[] chars = source.substring(start, start + chunkLength).toCharArray();
            int length = chars.length;
            int index = 0;
            // Each character is XOR-ed with a key that repeats every seven characters.
            do {
                int step = index % 7;
                chars[index] = (char) (chars[index] ^ (step != 0
                        ? step != 1 ? step != 2 ? step != 3 ? step != 4 ? step != 5 ? 40 : 26 : 123 : 75 : 127 : 66
                        : 48));
                index++;
            } while (index < length);
            decoded[count++] = StringDecoder.decode(chars);
            position = start + chunkLength;
            if (position < sourceLength) {
                chunkLength = source.charAt(position);
            } else if (!secondPart) {
                // The remaining strings come from a second encoded block.
                secondPart = true;
                source = "";
                sourceLength = 14;
                chunkLength = '\u0002';
                position = -1;
            } else {
                break;
            }
        }
        lookupStrings = decoded;
        rootPackages = new String[]{
                lookupStrings[2], lookupStrings[27], lookupStrings[8], lookupStrings[15],
                lookupStrings[28], lookupStrings[33], lookupStrings[46],
                lookupStrings[3], lookupStrings[16], lookupStrings[36], lookupStrings[14],
                lookupStrings[41], lookupStrings[7], lookupStrings[39], lookupStrings[12]
        };
        rootPaths = new String[]{
                lookupStrings[32], lookupStrings[22], lookupStrings[25], lookupStrings[1],
                lookupStrings[9], lookupStrings[45], lookupStrings[30], lookupStrings[29],
                lookupStrings[23], lookupStrings[24], lookupStrings[34], lookupStrings[26],
                lookupStrings[20], lookupStrings[0]
        };
        suNames = new String[]{
                lookupStrings[38], lookupStrings[49], lookupStrings[18], lookupStrings[17],
                lookupStrings[43], lookupStrings[13], lookupStrings[11]
        };
    }

    /**
     * Returns true as soon as one of the checks finds a sign of root.
     */
    public static boolean isDeviceClean(Context context) {
        boolean detected = false;
        ArrayList<String> packages = new ArrayList<>(Arrays.asList(rootPackages));
        if (checkRootPackagesInstalled(packages, context.getPackageManager())) {
            detected = true;
        }
        if (!detected && checkRootBinary(lookupStrings[44], rootPaths)) {
            detected = true;
        }
        if (!detected && checkSuBinary(lookupStrings[10], rootPaths)) {
            detected = true;
        }
        if (!detected && hasSuOnPathLookup()) {
            detected = true;
        }
        if (!detected && hasRootOnWhichLookup()) {
            detected = true;
        }
        if (!detected) {
            if (Build.TAGS != null && Build.TAGS.contains(lookupStrings[40])) {
                detected = true;
            }
        }
        return detected || canExecuteCommand();
    }

    private static boolean checkRootPackagesInstalled(List<String> packageNames, PackageManager packageManager) {
        boolean found = false;
        for (String packageName : packageNames) {
            try {
                packageManager.getPackageInfo(packageName, 0);
                found = true;
            } catch (PackageManager.NameNotFoundException e) {
                // Not installed.
            }
        }
        return found;
    }

    private static boolean checkRootBinary(String binaryName, String[] rootLocations) {
        boolean found = false;
        for (String location : rootLocations) {
            if (new File(location, binaryName).exists()) {
                found = true;
            }
        }
        return found;
    }

    private static boolean checkSuBinary(String suBinaryName, String[] rootLocations) {
        boolean found = false;
        for (String location : rootLocations) {
            if (new File(location, suBinaryName).exists()) {
                found = true;
            }
        }
        return found;
    }

    private static boolean hasSuOnPathLookup() {
        HashMap<String, String> dangerousProps = new HashMap<>();
        dangerousProps.put(lookupStrings[37], "");
        dangerousProps.put(lookupStrings[6], "");

        String[] lines;
        try {
            Process process = Runtime.getRuntime().exec(lookupStrings[4]);
            InputStream is = process.getInputStream();
            if (is != null) {
                lines = (new Scanner(is)).useDelimiter(lookupStrings[35]).next().split("\n");
            } else {
                lines = null;
            }
            process.destroy();
        } catch (IOException | NoSuchElementException e) {
            lines = null;
        }

        boolean foundMatch = false;
        if (lines != null) {
            for (String line : lines) {
                for (String key : dangerousProps.keySet()) {
                    String value = dangerousProps.get(key);
                    if (line.contains(key) && line.contains("" + value + "")) {
                        foundMatch = true;
                    }
                }
            }
        }
        return foundMatch;
    }

    private static boolean hasRootOnWhichLookup() {
        String[] lines;
        try {
            Process process = Runtime.getRuntime().exec(lookupStrings[5]);
            InputStream is = process.getInputStream();
            if (is != null) {
                lines = (new Scanner(is)).useDelimiter(lookupStrings[48]).next().split("\n");
            } else {
                lines = null;
            }
            process.destroy();
        } catch (IOException | NoSuchElementException e) {
            e.printStackTrace();
            lines = null;
        }

        boolean foundMatch = false;
        if (lines != null) {
            for (String line : lines) {
                String[] fields = line.split(" ");
                if (fields.length >= 4) {
                    String user = fields[1];
                    String permissions = fields[3];
                    for (String superUserName : suNames) {
                        if (user.equalsIgnoreCase(superUserName)) {
                            String[] parts = permissions.split("");
                            for (String part : parts) {
                                if (part.equalsIgnoreCase(lookupStrings[31])) {
                                    foundMatch = true;
                                }
                            }
                        }
                    }
                }
            }
        }
        return foundMatch;
    }

    private static boolean canExecuteCommand() {
        boolean executedSuccessfully = false;
        Process process = null;

        try {
            process = Runtime.getRuntime().exec(new String[]{lookupStrings[21], lookupStrings[42]});
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            if (reader.readLine() != null) {
                executedSuccessfully = true;
            }
        } catch (Throwable e) {
            // Any failure counts as the command not running.
        } finally {
            if (process != null) {
                process.destroy();
            }
        }

        return executedSuccessfully;
    }

    public static boolean hasVirtualNetwork() {
        List<String> interfaces = new ArrayList<>();

        try {
            List<NetworkInterface> networkInterfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface networkInterface : networkInterfaces) {
                if (networkInterface.isUp()) {
                    interfaces.add(networkInterface.getName());
                }
            }
        } catch (Exception e) {
            // Interfaces collected before the failure are still checked.
        }

        return interfaces.contains(lookupStrings[47]) || interfaces.contains(lookupStrings[19]);
    }
}

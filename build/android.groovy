// Build step run by gmavenplus in generate-sources: unpacks the AARs, puts their classes.jar on the
// class paths, runs Debian's aapt over the app's and the AARs' resources, writes the R classes and
// Robolectric's test_config.properties.
import org.apache.maven.artifact.handler.DefaultArtifactHandler

def target = new File(project.build.directory)
def base = project.basedir
def aarDir = new File(target, 'aar')
def genDir = new File(target, 'generated-sources/r')
def handler = new DefaultArtifactHandler('aar')
handler.addedToClasspath = true
def libs = []
project.artifacts.findAll { it.type == 'aar' }.each { a ->
    def dir = new File(aarDir, "${a.groupId}-${a.artifactId}")
    if (!dir.exists()) {
        ant.unzip(src: a.file, dest: dir)
        // Debian's aapt (v1) reads neither <id> tags, ids used before they are declared, a format on
        // an android: attribute, nor resource folders for API levels above 29.
        def res = new File(dir, 'res')
        if (res.exists()) {
            res.eachDir { if (it.name.findAll(/-v(\d+)/) { m, v -> v as int }.any { it > 29 }) it.deleteDir() }
            res.eachFileRecurse { f ->
                if (f.name.endsWith('.xml')) f.text = f.text.replaceAll(/<id name="([^"]+)"\s*\/>/, '<item type="id" name="$1"/>')
                        .replace('"@id/', '"@+id/').replaceAll(/<attr format="[^"]+" name="android:/, '<attr name="android:')
            }
        }
    }
    a.file = new File(dir, 'classes.jar')
    a.artifactHandler = handler
    def manifest = new File(dir, 'AndroidManifest.xml')
    def rTxt = new File(dir, 'R.txt')
    if (a.scope != 'test' && rTxt.length() > 0)
        libs << [dir: dir, pkg: (manifest.text =~ /package="([^"]+)"/)[0][1], rTxt: rTxt]
}

genDir.mkdirs()
def cmd = ['aapt', 'package', '-f', '--auto-add-overlay', '-M', "$base/src/main/AndroidManifest.xml",
           '-I', '/usr/share/android-framework-res/framework-res.apk', '-S', "$base/src/main/res"]
libs.each { if (new File(it.dir, 'res').exists()) cmd += ['-S', "${it.dir}/res"] }
cmd += ['-J', genDir.path, '-F', "$target/resources.ap_", '--output-text-symbols', target.path]
def proc = cmd.execute()
def err = new StringBuffer()
proc.consumeProcessErrorStream(err)
proc.consumeProcessOutputStream(new StringBuffer())
if (proc.waitFor() != 0) throw new RuntimeException("aapt failed:\n$err")

// Each library package gets an R of its own holding its symbols with the ids aapt gave the app.
def ids = [:]
new File(target, 'R.txt').eachLine { line ->
    def p = line.split(' ', 4)
    ids["${p[1]} ${p[2]}"] = p[0] + ' ' + p[2] + ' = ' + p[3].replace('{', 'new int[] {')
}
libs.collect { it.pkg }.unique().each { pkg ->
    def types = [:].withDefault { [] as Set }
    libs.findAll { it.pkg == pkg }.each { lib ->
        lib.rTxt.eachLine { line ->
            def p = line.split(' ', 4)
            if (ids["${p[1]} ${p[2]}"]) types[p[1]] << ids["${p[1]} ${p[2]}"]
        }
    }
    def out = new File(genDir, pkg.replace('.', '/') + '/R.java')
    out.parentFile.mkdirs()
    out.text = "package $pkg;\npublic final class R {\n" + types.collect { t, fields ->
        "public static final class $t {\n" + fields.collect { "public static final $it;\n" }.join() + "}\n"
    }.join() + "}\n"
}
project.addCompileSourceRoot(genDir.path)
project.addCompileSourceRoot("$base/stubs")

def config = new File(target, 'test-classes/com/android/tools/test_config.properties')
config.parentFile.mkdirs()
config.text = "android_merged_manifest=$base/src/main/AndroidManifest.xml\n" +
        "android_resource_apk=$target/resources.ap_\nandroid_custom_package=com.fenvara.colorful\n"

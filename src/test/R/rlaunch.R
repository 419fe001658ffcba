# RLaunch as R calls it: Rscript rlaunch.R <class path> <examples folder> <CSV of the command line>
args <- commandArgs(trailingOnly = TRUE)
examples <- args[2]
library(rJava)
.jinit(classpath = c(strsplit(args[1], .Platform$path.sep)[[1]],
                     system.file("jri", "JRIEngine.jar", package = "rJava")))
invisible(.jengine(TRUE))
jf <- .jnew("org/lanvatia/psh/jfruit2/main/RLaunch")

# errors are reported and R goes on
.jcall(jf, "V", "inputFromFile", 100L, 103L, toJava(file.path(examples, "input.csv")))
.jcall(jf, "V", "paramFromFile", toJava(file.path(examples, "missing.properties")))

.jcall(jf, "V", "paramFromFile", toJava(file.path(examples, "growth.properties")))
stopifnot(growth$Growth.w0 == 45, growth$jfruit2.growth)
.jcall(jf, "V", "inputFromFile", 100L, 103L, toJava(file.path(examples, "input.csv")))
.jcall(jf, "V", "run", toJava("res"))
cli <- read.table(args[3], sep = ";", header = TRUE)
stopifnot(identical(names(res), names(cli)), nrow(res) == 96,
          isTRUE(all.equal(res, cli, tolerance = 1e-4)))

# input from a data.frame
input <- read.table(file.path(examples, "input.csv"), sep = ";", header = TRUE)
stopifnot(is.integer(input$age_d), is.integer(input$age_h))
.jcall(jf, "V", "inputFromDataframe", 100L, 103L, toJava(input))
.jcall(jf, "V", "run", toJava("fromDataframe"))
stopifnot(identical(res, fromDataframe))

# step by step
.jcall(jf, "V", "initRun", toJava("x"))
for (i in seq_len(nrow(input))) .jcall(jf, "V", "stepToResult")
.jcall(jf, "V", "getSimResults", toJava("stepwise"))
stopifnot(identical(res, stepwise))

# parameters from a data.frame, one value changed in R
growth$Growth.w0 <- 50
.jcall(jf, "V", "paramFromDataframe", toJava(growth))
.jcall(jf, "V", "run", toJava("heavier"))
stopifnot(heavier$w[1] > res$w[1] + 4)
cat("RLaunch checks passed\n")
